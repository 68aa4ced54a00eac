/*
 * Gives typed access to the fragment_send layout: two buttons, a selected-file label, an upload
 * progress bar and an upload status text. Callers inflate through inflate or wrap an existing view
 * with bind; bind verifies all five children exist before constructing the object, so a partly
 * built binding is never returned.
 */
package com.soltaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltaren.R;

public final class FragmentSendBinding implements ViewBinding {
    public final Button pickFileBtn;

    public final Button scanQrBtn;

    public final TextView selectedFile;

    public final ProgressBar uploadProgress;

    public final TextView uploadStatus;

    /**
     * Root view, exposed through getRoot; bind requires it to be a LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Private so that only bind, after its null checks, can create instances.
     */
    private FragmentSendBinding(LinearLayout rootView, Button pickFileBtn, Button scanQrBtn,
            TextView selectedFile, ProgressBar uploadProgress, TextView uploadStatus) {
        this.rootView = rootView;
        this.pickFileBtn = pickFileBtn;
        this.scanQrBtn = scanQrBtn;
        this.selectedFile = selectedFile;
        this.uploadProgress = uploadProgress;
        this.uploadStatus = uploadStatus;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentSendBinding inflate(LayoutInflater inflater) {
        // Parentless form: forwards null and false, so no addView is attempted.
        return inflate(inflater, null, false);
    }

    public static FragmentSendBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater does not attach here; parent only supplies layout params. Attaching
        // afterwards keeps the returned root equal to the inflated view for bind.
        View root = inflater.inflate(R.layout.fragment_send, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSendBinding bind(View rootView) {
        int id;
        // Lookups run in field order; the first null jumps past the return with id naming that
        // view, for example scanQrBtn when pickFileBtn is present but scanQrBtn is not.
        missingId: {
            id = R.id.pickFileBtn;
            Button pickFileBtn = ViewBindings.findChildViewById(rootView, id);
            if (pickFileBtn == null) {
                break missingId;
            }

            id = R.id.scanQrBtn;
            Button scanQrBtn = ViewBindings.findChildViewById(rootView, id);
            if (scanQrBtn == null) {
                break missingId;
            }

            id = R.id.selectedFile;
            TextView selectedFile = ViewBindings.findChildViewById(rootView, id);
            if (selectedFile == null) {
                break missingId;
            }

            id = R.id.uploadProgress;
            ProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
            if (uploadProgress == null) {
                break missingId;
            }

            id = R.id.uploadStatus;
            TextView uploadStatus = ViewBindings.findChildViewById(rootView, id);
            if (uploadStatus == null) {
                break missingId;
            }

            return new FragmentSendBinding((LinearLayout) rootView, pickFileBtn, scanQrBtn,
                    selectedFile, uploadProgress, uploadStatus);
        }
        // Builds the error from the resource name rather than the raw int id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
