/*
 * Lists the distributions available for one app package, loaded through a LoaderManager loader,
 * and narrows them with the search box in the options menu. onViewCreated creates the adapter and
 * starts loader 0, onLoadFinished fills the adapter or shows an error or empty message, and
 * tapping a row opens DetailActivity for that distribution. The adapter keeps the shown rows in
 * items and, once any search has run, the full list in snapshot; after that, new data goes into
 * snapshot and is re-filtered with the last query. Rows whose app needs a newer SDK than the
 * device are drawn faded and report themselves as disabled.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenvevex.App;
import com.zenvevex.R;
import com.zenvevex.activity.DetailActivity;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.v1.AvailableDistributionsResponse;
import com.zenvevex.api.entity.v1.SdkFeature;
import com.zenvevex.presentation.common.view.NetworkImageView;

import app.extensions.MenuExtensions;
import data.DistributionLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DistributionListFragment
        extends ListFragment
        implements LoaderManager.LoaderCallbacks<AvailableDistributionsResponse> {
  /**
   * Set in onViewCreated; the loader callbacks and the search callback use it without a null
   * check.
   */
  private DistributionAdapter adapter;
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Position indexes the adapter's shown list, which is the filtered subset while a search is
    // active.
    Distribution distribution = (Distribution) l.getItemAtPosition(position);

    Intent intent = new Intent(v.getContext(), DetailActivity.class);
    intent.putExtra("appDistributionId", distribution.getAccessKey());
    // Passes the access key as "appDistributionId", and startInstall false so the detail screen
    // opens without starting an install.
    intent.putExtra("startInstall", false);

    startActivity(intent);
  }

  @Override
  public void onLoaderReset(Loader<AvailableDistributionsResponse> loader) {
    // Empties the backing list (the snapshot once filtering has started) and tells the list its
    // data is no longer valid.
    adapter.clearDistributions();
    adapter.notifyDataSetInvalidated();
  }

  @SuppressLint("NewApi")
  @Override
  public void onLoadFinished(Loader<AvailableDistributionsResponse> loader, AvailableDistributionsResponse data) {
    // Clearing first makes a reload replace the rows instead of appending to them.
    adapter.clearDistributions();

    View root = getView();

    // A null response means the fetch failed, while an empty array means nothing is available; the
    // empty view's text tells these apart and replaces the loading message set in onCreateView.
    if (data == null || data.getDistributions().length == 0) {
      TextView emptyView = (TextView) root.findViewById(R.id.empty_item);
      emptyView.setText(data == null ? R.string.app_distribution_error_fetch : R.string.message_empty_available_distributions);
      // The loading container is hidden here only in the error and empty cases.
      root.findViewById(R.id.loading_container).setVisibility(View.INVISIBLE);

      adapter.notifyDataSetInvalidated();
    } else {
      // When a search is active this writes into the snapshot and re-runs the last query, so the
      // new rows respect the current filter.
      adapter.addDistributions(data.getDistributions());
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called and the search item never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.filter, menu);
    final MenuItem item = menu.findItem(R.id.search);

    // Every search text goes to applyFilter, which ignores a query equal to the previous one.
    MenuExtensions.setUpSearchView(
        item,
        R.string.hint_search_complex,
        (String filter) -> {
          adapter.applyFilter(filter);
          return true;
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment returns the view and the framework attaches it.
    View root = getActivity().getLayoutInflater().inflate(R.layout.app_distribution_list, container, false);

    TextView loadingText = (TextView) root.findViewById(R.id.empty_item);
    // The same empty_item view first shows the loading text and later the error or empty message.
    loadingText.setText(R.string.distribution_list_message_loading);

    return root;
  }

  @Override
  public Loader<AvailableDistributionsResponse> onCreateLoader(int id, Bundle args) {
    // Requires a "package" argument holding an AppPackage; if it is absent, the call on app below
    // throws a NullPointerException.
    AppPackage app = (AppPackage) getArguments().getParcelable("package");

    // The loader is keyed by the owner's name and the package name.
    return new DistributionLoader(getActivity(), app.getAppOwner().getName(), app.getPackageName());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Each new view gets a fresh, empty adapter that stays empty until the loader delivers.
    adapter = new DistributionAdapter();

    setListAdapter(adapter);

    LoaderManager loaderManager = getLoaderManager();
    // initLoader reuses an existing loader with id 0 instead of creating a new one.
    loaderManager.initLoader(0, null, this);
  }

  private static class DistributionAdapter extends BaseAdapter implements Filterable {
    /**
     * items holds the rows currently shown; snapshot stays null until the first filter run and
     * then holds the full list.
     */
    private List<Distribution> items = new ArrayList<>();
    private List<Distribution> snapshot;
    private final DistributionFilter filter = new DistributionFilter();
    /**
     * Guards the copies between items and snapshot, because Filter runs performFiltering on a
     * worker thread.
     */
    private final Object lock = new Object();

    /**
     * Returns the list that holds all the data: snapshot once filtering has started, otherwise
     * items itself.
     */
    private synchronized List<Distribution> currentItems() {
      return snapshot == null ? items : snapshot;
    }

    public void addDistributions(Distribution... distributions) {
      synchronized (lock) {
        currentItems().addAll(Arrays.asList(distributions));
      }
      // Re-filtering rebuilds items from the changed snapshot; before any search, items was
      // changed directly and needs no re-run.
      if (snapshot != null) {
        filter.filter(filter.lastQuery);
      }
    }

    public void clearDistributions() {
      synchronized (lock) {
        currentItems().clear();
      }
      if (snapshot != null) {
        filter.filter(filter.lastQuery);
      }
    }

    @Override
    public int getCount() {
      // Counts only the shown, possibly filtered, rows.
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      // The id is just the position, so ids change whenever the filter changes.
      return position;
    }

    /**
     * Caches a row's subviews in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
      final TextView titleView;
      final TextView revisionView;
      final TextView ownerView;
      final TextView releaseNoteView;
      final NetworkImageView iconView;
      final ImageView statusView;
      final View deviceCaptureView;

      private ViewHolder(View container) {
        titleView = (TextView) container.findViewById(R.id.app_name);
        revisionView = (TextView) container.findViewById(R.id.app_ver);
        ownerView = (TextView) container.findViewById(R.id.author_name);
        releaseNoteView = (TextView) container.findViewById(R.id.release_note);
        iconView = (NetworkImageView) container.findViewById(R.id.icon);
        statusView = (ImageView) container.findViewById(R.id.status);
        deviceCaptureView = container.findViewById(R.id.device_capture);
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View root = convertView;

      ViewHolder viewHolder;

      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.app_distribution_list_row, parent, false);

        viewHolder = new ViewHolder(root);

        root.setTag(viewHolder);
      } else {
        // A recycled row already carries its holder in the tag set at inflation.
        viewHolder = (ViewHolder) root.getTag();
      }

      Distribution distribution = (Distribution) getItem(position);

      AppPackage app = distribution.getApplication();

      // Example: an app with min SDK 26 on a device at SDK 24 gives enabled false, so title,
      // revision and release note are greyed and the icon is faded.
      boolean enabled = app.getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT;

      viewHolder.titleView.setText(distribution.getTitle());
      viewHolder.titleView.setEnabled(enabled);

      // Locale.US keeps the digits ASCII; revision 12 is shown as "#12".
      viewHolder.revisionView.setText(String.format(Locale.US, "#%1$d", app.getRevision()));
      viewHolder.revisionView.setEnabled(enabled);

      viewHolder.ownerView.setText(app.getAppOwner().getName());

      viewHolder.releaseNoteView.setText(distribution.getReleaseNote());
      viewHolder.releaseNoteView.setEnabled(enabled);

      String iconPath = app.getIcon();

      if (iconPath != null) {
        // An icon path starting with "/" is treated as relative: "/icons/a.png" becomes
        // App.getBaseUrl() + "/icons/a.png". Any other path is used as a full URL.
        if (iconPath.startsWith("/")) {
          viewHolder.iconView.setImageUrl(App.getBaseUrl() + iconPath);
        } else {
          viewHolder.iconView.setImageUrl(iconPath);
        }
        // Disabled rows are drawn fainter: 20% (51 of 255) instead of full opacity.
        viewHolder.iconView.setImageAlpha(enabled ? 255 : 51);
      } else {
        // Clearing stops a recycled row from keeping the previous row's icon.
        viewHolder.iconView.clear();
      }

      viewHolder.statusView.setVisibility(View.VISIBLE);

      // The device-capture badge is set both ways because rows are reused.
      if (distribution.getApplication().getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE)) {
        viewHolder.deviceCaptureView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.deviceCaptureView.setVisibility(View.GONE);
      }

      return root;
    }

    @Override
    public DistributionFilter getFilter() {
      return filter;
    }

    @Override
    public Distribution getItem(int position) {
      return items.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
      // Uses the same SDK check as getView, so rows drawn faded are also disabled in the list.
      return getItem(position).getApplication().getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT;
    }

    public void applyFilter(String query) {
      getFilter().updateQuery(query);
    }

    private class DistributionFilter extends Filter {
      /**
       * The last accepted query; addDistributions and clearDistributions re-run it after changing
       * the snapshot.
       */
      private String lastQuery;

      public void updateQuery(String query) {
        // TextUtils.equals treats two nulls as equal, so a repeated query, including null, does
        // not trigger a new run.
        if (TextUtils.equals(lastQuery, query)) {
          return;
        }

        lastQuery = query;

        filter(query);
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        final ArrayList<Distribution> list;

        // The first run copies the full list into snapshot; from then on snapshot holds all the
        // data and items only the shown subset.
        if (snapshot == null) {
          synchronized (lock) {
            snapshot = new ArrayList<>(items);
          }
        }

        // Filters a copy so the loop is unaffected by add or clear calls that happen meanwhile.
        synchronized (lock) {
          list = new ArrayList<>(snapshot);
        }

        final FilterResults results;

        // A null or empty query keeps every distribution.
        if (TextUtils.isEmpty(constraint)) {
          results = new FilterResults();
          results.values = list;
          results.count = list.size();
        } else {
          final String q = constraint.toString();

          List<Distribution> newList = new ArrayList<>();

          for (Distribution distribution : list) {
            // Matching is a case-sensitive substring test on these five fields; for example, the
            // query "3" matches a revision of 13 through its string "13".
            String[] values = new String[]{
                distribution.getTitle(),
                distribution.getApplication().getAppOwner().getName(),
                String.valueOf(distribution.getApplication().getRevision()),
                distribution.getDescription(),
                distribution.getReleaseNote(),
            };

            for (String value : values) {
              // Null fields are skipped, and break ensures a distribution is added at most once
              // even when several fields match.
              if (value != null && value.contains(q)) {
                newList.add(distribution);
                break;
              }
            }
          }

          results = new FilterResults();
          results.values = newList;
          results.count = newList.size();
        }

        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Does nothing when no result list is given.
        if (results.values == null) {
          return;
        }

        // Replaces the shown list with the filter result, which is a new list separate from the
        // snapshot.
        items = (List<Distribution>) results.values;

        // An empty result invalidates the list instead of reporting a change.
        if (results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    }
  }
}
