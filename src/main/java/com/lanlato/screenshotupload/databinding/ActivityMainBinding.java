/*
 * Wraps the inflated activity_main view tree in an object that exposes thirteen child views as
 * final fields next to the root CoordinatorLayout. Callers either inflate the layout through one
 * of the two inflate methods or pass an already inflated tree to bind. Both inflate methods end in
 * bind, so every path shares one lookup. bind resolves each view by its R.id value and fails as a
 * whole, with a NullPointerException naming the first view it cannot find. Only when every view is
 * found does it build the instance, so a constructed binding never holds a null field.
 */
package com.lanlato.screenshotupload.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lanlato.screenshotupload.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot. bind casts the given root to this type, so a root of
     * another class fails with ClassCastException rather than with the missing-view error.
     */
    @NonNull private final CoordinatorLayout rootView;

    /**
     * Each public field is set once in the constructor from a lookup that bind has already checked
     * for null, so callers may use these fields without null checks.
     */
    @NonNull public final MaterialButton btnCancelSelection;
    @NonNull public final MaterialButton btnPickImage;
    @NonNull public final ImageButton btnRefresh;
    @NonNull public final MaterialButton btnUpload;
    @NonNull public final LinearLayout cardUpload;
    @NonNull public final ImageView imgPreview;
    @NonNull public final LinearLayout layoutPreview;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final RecyclerView recyclerUploads;
    @NonNull public final TextView txtEmptyList;
    @NonNull public final TextView txtFileName;
    @NonNull public final TextView txtFileSize;
    @NonNull public final TextView txtStatus;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null.
     */
    private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
                                @NonNull MaterialButton btnCancelSelection,
                                @NonNull MaterialButton btnPickImage,
                                @NonNull ImageButton btnRefresh,
                                @NonNull MaterialButton btnUpload,
                                @NonNull LinearLayout cardUpload,
                                @NonNull ImageView imgPreview,
                                @NonNull LinearLayout layoutPreview,
                                @NonNull ProgressBar progressBar,
                                @NonNull RecyclerView recyclerUploads,
                                @NonNull TextView txtEmptyList,
                                @NonNull TextView txtFileName,
                                @NonNull TextView txtFileSize,
                                @NonNull TextView txtStatus) {
        this.rootView = rootView;
        this.btnCancelSelection = btnCancelSelection;
        this.btnPickImage = btnPickImage;
        this.btnRefresh = btnRefresh;
        this.btnUpload = btnUpload;
        this.cardUpload = cardUpload;
        this.imgPreview = imgPreview;
        this.layoutPreview = layoutPreview;
        this.progressBar = progressBar;
        this.recyclerUploads = recyclerUploads;
        this.txtEmptyList = txtEmptyList;
        this.txtFileName = txtFileName;
        this.txtFileSize = txtFileSize;
        this.txtStatus = txtStatus;
    }

    @Override
    @NonNull public CoordinatorLayout getRoot() { return rootView; }

    /**
     * Overload for a detached tree: no parent is given and nothing is attached.
     */
    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // The inflater is always told not to attach, even when attachToParent is true. parent is
        // still passed so the root's layout parameters can be generated from it. Attaching is done
        // by hand on the next line, so bind always receives the inflated layout root rather than
        // the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // With attachToParent true the caller must supply a non-null parent, because addView is
        // called on it directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. It is declared outside the labeled block so
        // that, after a break, the code below can still see which view was missing.
        int id;
        // Any null lookup breaks out of this block and skips the return. The checks run in
        // field-name order and stop at the first miss, so a layout missing both btnUpload and
        // txtStatus reports only btnUpload.
        missingId:
        {
            // id must be assigned before each lookup, because its value at the moment of a break
            // is what the error message names.
            id = R.id.btnCancelSelection;
            MaterialButton btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelSelection == null) break missingId;

            id = R.id.btnPickImage;
            MaterialButton btnPickImage = ViewBindings.findChildViewById(rootView, id);
            if (btnPickImage == null) break missingId;

            id = R.id.btnRefresh;
            ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btnRefresh == null) break missingId;

            id = R.id.btnUpload;
            MaterialButton btnUpload = ViewBindings.findChildViewById(rootView, id);
            if (btnUpload == null) break missingId;

            id = R.id.cardUpload;
            LinearLayout cardUpload = ViewBindings.findChildViewById(rootView, id);
            if (cardUpload == null) break missingId;

            id = R.id.imgPreview;
            ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
            if (imgPreview == null) break missingId;

            id = R.id.layoutPreview;
            LinearLayout layoutPreview = ViewBindings.findChildViewById(rootView, id);
            if (layoutPreview == null) break missingId;

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;

            id = R.id.recyclerUploads;
            RecyclerView recyclerUploads = ViewBindings.findChildViewById(rootView, id);
            if (recyclerUploads == null) break missingId;

            id = R.id.txtEmptyList;
            TextView txtEmptyList = ViewBindings.findChildViewById(rootView, id);
            if (txtEmptyList == null) break missingId;

            id = R.id.txtFileName;
            TextView txtFileName = ViewBindings.findChildViewById(rootView, id);
            if (txtFileName == null) break missingId;

            id = R.id.txtFileSize;
            TextView txtFileSize = ViewBindings.findChildViewById(rootView, id);
            if (txtFileSize == null) break missingId;

            id = R.id.txtStatus;
            TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtStatus == null) break missingId;

            // Reached only when all thirteen lookups have succeeded.
            return new ActivityMainBinding((CoordinatorLayout) rootView,
                    btnCancelSelection, btnPickImage, btnRefresh, btnUpload, cardUpload,
                    imgPreview, layoutPreview, progressBar, recyclerUploads, txtEmptyList,
                    txtFileName, txtFileSize, txtStatus);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so a missing
        // progressBar is reported as ...:id/progressBar rather than as a raw number.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
