/*
 * Binds the item_file layout, exposing its icon, meta and name TextViews under a LinearLayout
 * root. The view can be inflated, optionally into a parent, or bound from an existing view; bind
 * checks the three children in that order and throws on the first absent one.
 */
package com.soltaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltaren.R;

public final class ItemFileBinding implements ViewBinding {
    public final TextView icon;

    public final TextView meta;

    public final TextView name;

    private final LinearLayout rootView;

    /**
     * Private; bind is the only caller and passes views it has already checked for null.
     */
    private ItemFileBinding(LinearLayout rootView, TextView icon, TextView meta, TextView name) {
        this.rootView = rootView;
        this.icon = icon;
        this.meta = meta;
        this.name = name;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemFileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null; the view is added with the layout
     * params the inflater derived from that parent.
     */
    public static ItemFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFileBinding bind(View rootView) {
        int id;
        // On any null, control leaves this block with id still set to the failing lookup.
        missingId: {
            id = R.id.icon;
            TextView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.meta;
            TextView meta = ViewBindings.findChildViewById(rootView, id);
            if (meta == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // rootView must be a LinearLayout or this cast throws ClassCastException.
            return new ItemFileBinding((LinearLayout) rootView, icon, meta, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
