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
import r.w.b.Intrinsics;

/**
 * Applies a loaded product to the detail screen. Loading and Error results leave the screen as it
 * is.
 */
public final class ProductStateObserver<T> implements Observer {
    public final AOpenFoodFactsDetailActivity activity;

    public ProductStateObserver(AOpenFoodFactsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        Result2 result = (Result2)value;
        if (result instanceof Result2.Success) {
            // Set before any view work, so it stays true even if a later step throws.
            // AdStateObserver shows the first-visit hint only once this is true.
            activity.isLoaded = true;
            LocalConfig localConfig = LocalConfig.instance;
            String scanContent = activity.scanContent;
            Result2.Success success = (Result2.Success) result;
            // The product is stored under the scanned content before any view is touched.
            localConfig.saveProduct(scanContent, (ProductModel) success.data);
            ProgressBar progressBar = (ProgressBar)activity.findViewCached(R.id.progressTopView);
            Intrinsics.d(progressBar, "progressTopView");
            progressBar.setVisibility(View.VISIBLE);
            // The top code bar is swapped for the product card and the bottom bar only when
            // scanFormatShown equals Boolean.TRUE. Null or FALSE leaves the bars as they were.
            if (Intrinsics.a(activity.scanFormatShown, Boolean.TRUE)) {
                GradientConstraintLayout clTopCodeBar = (GradientConstraintLayout)activity.findViewCached(R.id.clTopCodeBar);
                Intrinsics.d(clTopCodeBar, "clTopCodeBar");
                clTopCodeBar.setVisibility(View.GONE);
                GradientConstraintLayout clProduct = (GradientConstraintLayout)activity.findViewCached(R.id.clProduct);
                Intrinsics.d(clProduct, "clProduct");
                clProduct.setVisibility(View.VISIBLE);
                GradientConstraintLayout clBottomCodeBar = (GradientConstraintLayout)activity.findViewCached(R.id.clBottomCodeBar);
                Intrinsics.d(clBottomCodeBar, "clBottomCodeBar");
                clBottomCodeBar.setVisibility(View.VISIBLE);
            }
            // These sections are made visible on every success, whatever the scan format.
            GradientLinearLayout clProcessingPlaces = (GradientLinearLayout)activity.findViewCached(R.id.clProcessingPlaces);
            Intrinsics.d(clProcessingPlaces, "clProcessingPlaces");
            clProcessingPlaces.setVisibility(View.VISIBLE);
            GradientConstraintLayout clNovaScore = (GradientConstraintLayout)activity.findViewCached(R.id.clNovaScore);
            Intrinsics.d(clNovaScore, "clNovaScore");
            clNovaScore.setVisibility(View.VISIBLE);
            CustomTitleTextView tvIngredients = (CustomTitleTextView)activity.findViewCached(R.id.tvIngredients);
            Intrinsics.d(tvIngredients, "tvIngredients");
            tvIngredients.setVisibility(View.VISIBLE);
            GradientLinearLayout clAllergens = (GradientLinearLayout)activity.findViewCached(R.id.clAllergens);
            Intrinsics.d(clAllergens, "clAllergens");
            clAllergens.setVisibility(View.VISIBLE);
            View clNutrientLevels = activity.findViewCached(R.id.clNutrientLevels);
            Intrinsics.d(clNutrientLevels, "clNutrientLevels");
            clNutrientLevels.setVisibility(View.VISIBLE);
            GradientLinearLayout clIngredientsAnalysis = (GradientLinearLayout)activity.findViewCached(R.id.clIngredientsAnalysis);
            Intrinsics.d(clIngredientsAnalysis, "clIngredientsAnalysis");
            clIngredientsAnalysis.setVisibility(View.VISIBLE);
            // Binding runs last, after every section it fills has been made visible.
            activity.bindProduct((ProductModel) success.data);
        } else if (!(result instanceof Result2.Loading) && result instanceof Result2.Error) {
        }
    }
}
