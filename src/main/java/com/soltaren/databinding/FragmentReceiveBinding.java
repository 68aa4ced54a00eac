/*
 * Wraps the fragment_receive layout's views, a download progress bar, an incoming list, a QR
 * image, a refresh button and a status text, in one object with final fields. Callers get it from
 * inflate or bind; bind resolves all five children by id in declaration order and either returns
 * the complete binding or throws NullPointerException for the first id it could not find.
 */
package com.soltaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltaren.R;

public final class FragmentReceiveBinding implements ViewBinding {
    /**
     * Public fields are final and set once in the constructor; none is null once bind has
     * returned.
     */
    public final ProgressBar downloadProgress;

    public final RecyclerView incomingList;

    public final ImageView qrImage;

    public final Button refreshQrBtn;

    public final TextView status;

    /**
     * Only reachable via getRoot, typed as the layout's LinearLayout root.
     */
    private final LinearLayout rootView;

    private FragmentReceiveBinding(LinearLayout rootView, ProgressBar downloadProgress,
            RecyclerView incomingList, ImageView qrImage, Button refreshQrBtn, TextView status) {
        this.rootView = rootView;
        this.downloadProgress = downloadProgress;
        this.incomingList = incomingList;
        this.qrImage = qrImage;
        this.refreshQrBtn = refreshQrBtn;
        this.status = status;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentReceiveBinding inflate(LayoutInflater inflater) {
        // Shortcut for inflating without a parent; the result is not attached anywhere.
        return inflate(inflater, null, false);
    }

    public static FragmentReceiveBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached even when attaching is requested; the explicit addView below then
        // attaches it, so a true flag requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_receive, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentReceiveBinding bind(View rootView) {
        int id;
        // Labeled block: any failed lookup breaks here with id still set to that lookup, which the
        // error path below turns into a resource name.
        missingId: {
            id = R.id.downloadProgress;
            ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgress == null) {
                break missingId;
            }

            id = R.id.incomingList;
            RecyclerView incomingList = ViewBindings.findChildViewById(rootView, id);
            if (incomingList == null) {
                break missingId;
            }

            id = R.id.qrImage;
            ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
            if (qrImage == null) {
                break missingId;
            }

            id = R.id.refreshQrBtn;
            Button refreshQrBtn = ViewBindings.findChildViewById(rootView, id);
            if (refreshQrBtn == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            return new FragmentReceiveBinding((LinearLayout) rootView, downloadProgress,
                    incomingList, qrImage, refreshQrBtn, status);
        }
        // Reached only via break; if, for example, the refresh button is absent, its id is
        // reported by resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
