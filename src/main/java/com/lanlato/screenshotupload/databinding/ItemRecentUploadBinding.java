/*
 * Wraps the inflated item_recent_upload row in an object that exposes its root LinearLayout and
 * five child views as final fields. The two inflate methods inflate the layout without attaching
 * it and then hand the result to bind, which can also be called on an existing row view. bind
 * looks up each view by R.id and stops at the first one missing, throwing a NullPointerException
 * that names it. Otherwise it builds the instance with all fields non-null.
 */
package com.lanlato.screenshotupload.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanlato.screenshotupload.R;

public final class ItemRecentUploadBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageButton btnCopyUrl;
    @NonNull public final ImageButton btnOpenUrl;
    @NonNull public final ImageView imgFileThumb;
    @NonNull public final TextView txtItemDetails;
    @NonNull public final TextView txtItemName;

    /**
     * Private: bind is the only caller, and it passes only non-null views.
     */
    private ItemRecentUploadBinding(@NonNull LinearLayout rootView,
                                    @NonNull ImageButton btnCopyUrl,
                                    @NonNull ImageButton btnOpenUrl,
                                    @NonNull ImageView imgFileThumb,
                                    @NonNull TextView txtItemDetails,
                                    @NonNull TextView txtItemName) {
        this.rootView = rootView;
        this.btnCopyUrl = btnCopyUrl;
        this.btnOpenUrl = btnOpenUrl;
        this.imgFileThumb = imgFileThumb;
        this.txtItemDetails = txtItemDetails;
        this.txtItemName = txtItemName;
    }

    @Override
    @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull public static ItemRecentUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ItemRecentUploadBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // attachToRoot is always false here, so bind gets the row itself and not the parent.
        // parent only supplies layout parameters, and attachToParent true requires a non-null
        // parent for the addView below.
        View root = inflater.inflate(R.layout.item_recent_upload, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull public static ItemRecentUploadBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Lookups run in field-name order. id is set before each one so the error path below
            // can name the view that failed, and only the first missing view is reported.
            id = R.id.btnCopyUrl;
            ImageButton btnCopyUrl = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyUrl == null) break missingId;

            id = R.id.btnOpenUrl;
            ImageButton btnOpenUrl = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenUrl == null) break missingId;

            id = R.id.imgFileThumb;
            ImageView imgFileThumb = ViewBindings.findChildViewById(rootView, id);
            if (imgFileThumb == null) break missingId;

            id = R.id.txtItemDetails;
            TextView txtItemDetails = ViewBindings.findChildViewById(rootView, id);
            if (txtItemDetails == null) break missingId;

            id = R.id.txtItemName;
            TextView txtItemName = ViewBindings.findChildViewById(rootView, id);
            if (txtItemName == null) break missingId;

            // The cast requires the row root to be a LinearLayout; any other root type throws
            // ClassCastException instead.
            return new ItemRecentUploadBinding((LinearLayout) rootView, btnCopyUrl, btnOpenUrl,
                    imgFileThumb, txtItemDetails, txtItemName);
        }
        // Reached only through a break, with id still holding the failed lookup. For example, a
        // missing btnOpenUrl is named as package:id/btnOpenUrl.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
