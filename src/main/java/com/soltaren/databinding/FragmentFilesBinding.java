/*
 * Binds the fragment_files layout: an empty-state text and a RecyclerView, both under a
 * LinearLayout root. Inflation and binding are split so callers can either inflate fresh views or
 * bind ones they already hold; both paths validate the two children before returning.
 */
package com.soltaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltaren.R;

public final class FragmentFilesBinding implements ViewBinding {
    public final TextView emptyText;

    public final RecyclerView filesList;

    private final LinearLayout rootView;

    /**
     * Private; instances come only from bind, after both children were found non-null.
     */
    private FragmentFilesBinding(LinearLayout rootView, TextView emptyText,
            RecyclerView filesList) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.filesList = filesList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentFilesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false here; attaching, if asked, happens next and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_files, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentFilesBinding bind(View rootView) {
        int id;
        // emptyText is checked before filesList, so when both are missing only emptyText is
        // reported.
        missingId: {
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.filesList;
            RecyclerView filesList = ViewBindings.findChildViewById(rootView, id);
            if (filesList == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast with ClassCastException.
            return new FragmentFilesBinding((LinearLayout) rootView, emptyText, filesList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
