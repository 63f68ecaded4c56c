package app.recycler;

import android.view.View;
import com.zenvevex.R;
import com.xwray.groupie.viewbinding.BindableItem;
import databinding.SimpleTextItemBinding;

/**
 * Groupie item that shows a single string in simple_text_item.
 */
public final class TextItemAdapter extends BindableItem<SimpleTextItemBinding> {

    private final String text;

    @Override
    public int getLayout() { return R.layout.simple_text_item; }

    @Override
    protected SimpleTextItemBinding initializeViewBinding(View view) {
        SimpleTextItemBinding binding = SimpleTextItemBinding.bind(view);
        return binding;
    }

    @Override
    public void bind(SimpleTextItemBinding viewBinding, int position) {
        String msg = this.text;
        // A null text hides the view (8 is View.GONE) instead of showing an empty line.
        if (msg != null) {
            viewBinding.text.setText(msg);
        } else {
            viewBinding.text.setVisibility(8);
        }

    }

    public TextItemAdapter(String text) {
        super();
        this.text = text;
    }

}
