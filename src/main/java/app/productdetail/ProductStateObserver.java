/*
 * Handles the product lookup result on the food-facts detail screen. On a Result2.Success it marks
 * the activity as loaded, caches the product in LocalConfig under the scanned content, hides the
 * top progress bar, reveals the product detail sections and finally passes the product to
 * bindProduct. Loading and Error results change nothing. The isLoaded flag set here is the one
 * AdStateObserver requires before it shows its hint.
 */
package app.productdetail;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.repository.model.ProductModel;
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity;
import qrcode.reader.views.create.CustomTitleTextView;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientLinearLayout;

import app.network.Result2;
import kotlin.jvm.internal.Intrinsics;

public final class ProductStateObserver implements Observer {
    public final AOpenFoodFactsDetailActivity activity;

    public ProductStateObserver(AOpenFoodFactsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // The cast accepts null; null matches neither instanceof test, so it is ignored like
        // Loading and Error.
        Result2 result = (Result2)value;
        if (result instanceof Result2.Success) {
            // Set first, before any view work, so a later ad state change can pass
            // AdStateObserver's isLoaded check.
            activity.isLoaded = true;
            LocalConfig localConfig = LocalConfig.instance;
            String scanContent = activity.scanContent;
            Result2.Success success = (Result2.Success) result;
            // getData() is cast to ProductModel; any other payload throws ClassCastException after
            // isLoaded is set but before anything is saved or shown.
            localConfig.saveProduct(scanContent, (ProductModel) success.getData());
            // Every findCachedView result is checked non-null. If one of these ids is missing,
            // NullPointerException is thrown partway through and the screen is left partly
            // updated.
            ProgressBar progressBar = (ProgressBar)activity.findCachedView(R.id.progressTopView);
            Intrinsics.checkNotNullExpressionValue(progressBar, "progressTopView");
            progressBar.setVisibility(View.GONE);
            // The top code bar is swapped for the product card and the bottom bar only when
            // isProduct equals Boolean.TRUE. Null or FALSE leaves the bars as they were.
            if (Intrinsics.areEqual(activity.isProduct(), Boolean.TRUE)) {
                GradientConstraintLayout clTopCodeBar = (GradientConstraintLayout)activity.findCachedView(R.id.clTopCodeBar);
                Intrinsics.checkNotNullExpressionValue(clTopCodeBar, "clTopCodeBar");
                clTopCodeBar.setVisibility(View.GONE);
                GradientConstraintLayout clProduct = (GradientConstraintLayout)activity.findCachedView(R.id.clProduct);
                Intrinsics.checkNotNullExpressionValue(clProduct, "clProduct");
                clProduct.setVisibility(View.VISIBLE);
                GradientConstraintLayout clBottomCodeBar = (GradientConstraintLayout)activity.findCachedView(R.id.clBottomCodeBar);
                Intrinsics.checkNotNullExpressionValue(clBottomCodeBar, "clBottomCodeBar");
                clBottomCodeBar.setVisibility(View.VISIBLE);
            }
            // These sections are shown for every success, whatever isProduct returns.
            GradientLinearLayout clProcessingPlaces = (GradientLinearLayout)activity.findCachedView(R.id.clProcessingPlaces);
            Intrinsics.checkNotNullExpressionValue(clProcessingPlaces, "clProcessingPlaces");
            clProcessingPlaces.setVisibility(View.VISIBLE);
            GradientConstraintLayout clNovaScore = (GradientConstraintLayout)activity.findCachedView(R.id.clNovaScore);
            Intrinsics.checkNotNullExpressionValue(clNovaScore, "clNovaScore");
            clNovaScore.setVisibility(View.VISIBLE);
            CustomTitleTextView tvIngredients = (CustomTitleTextView)activity.findCachedView(R.id.tvIngredients);
            Intrinsics.checkNotNullExpressionValue(tvIngredients, "tvIngredients");
            tvIngredients.setVisibility(View.VISIBLE);
            GradientLinearLayout clAllergens = (GradientLinearLayout)activity.findCachedView(R.id.clAllergens);
            Intrinsics.checkNotNullExpressionValue(clAllergens, "clAllergens");
            clAllergens.setVisibility(View.VISIBLE);
            View clNutrientLevels = activity.findCachedView(R.id.clNutrientLevels);
            Intrinsics.checkNotNullExpressionValue(clNutrientLevels, "clNutrientLevels");
            clNutrientLevels.setVisibility(View.VISIBLE);
            GradientLinearLayout clIngredientsAnalysis = (GradientLinearLayout)activity.findCachedView(R.id.clIngredientsAnalysis);
            Intrinsics.checkNotNullExpressionValue(clIngredientsAnalysis, "clIngredientsAnalysis");
            clIngredientsAnalysis.setVisibility(View.VISIBLE);
            // The product is bound last, after all its sections are visible.
            activity.bindProduct((ProductModel) success.getData());
        } else if (!(result instanceof Result2.Loading) && result instanceof Result2.Error) {
        }
    }
}
