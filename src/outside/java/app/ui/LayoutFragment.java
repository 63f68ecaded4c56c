package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.o_2;

public final class LayoutFragment extends o_2 {
    @Override // androidx.fragment.app.o_2
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        return inflater.inflate(LayoutIds.ITEM_LAYOUT, container, false);
    }
}
