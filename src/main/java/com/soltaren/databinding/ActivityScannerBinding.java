/*
 * Inflates or wraps the activity_scanner layout and hands out its camera preview, hint text,
 * progress bar and status text as typed fields on one object. inflate delegates to bind, which
 * checks the four children in the order preview, hint, progress, status and throws a
 * NullPointerException naming the first missing one; nothing is built until all four are found.
 */
package com.soltaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltaren.R;

public final class ActivityScannerBinding implements ViewBinding {
    public final PreviewView previewView;

    public final TextView scanHint;

    public final ProgressBar uploadProgress;

    public final TextView uploadStatus;

    /**
     * Held privately and exposed only through getRoot as a FrameLayout.
     */
    private final FrameLayout rootView;

    private ActivityScannerBinding(FrameLayout rootView, PreviewView previewView, TextView scanHint,
            ProgressBar uploadProgress, TextView uploadStatus) {
        this.rootView = rootView;
        this.previewView = previewView;
        this.scanHint = scanHint;
        this.uploadProgress = uploadProgress;
        this.uploadStatus = uploadStatus;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityScannerBinding inflate(LayoutInflater inflater) {
        // No parent: the root gets no parent-derived layout params and stays detached.
        return inflate(inflater, null, false);
    }

    public static ActivityScannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is applied after inflation rather than handed to the inflater, so bind
        // receives the layout root itself and not the parent.
        View root = inflater.inflate(R.layout.activity_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityScannerBinding bind(View rootView) {
        int id;
        // Each null lookup breaks out of this labeled block; the code after it runs only on a
        // break, because the success path returns inside.
        missingId: {
            id = R.id.previewView;
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = R.id.scanHint;
            TextView scanHint = ViewBindings.findChildViewById(rootView, id);
            if (scanHint == null) {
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

            return new ActivityScannerBinding((FrameLayout) rootView, previewView, scanHint,
                    uploadProgress, uploadStatus);
        }
        // getResourceName turns the int id into its resource name, so the message shows a readable
        // name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
