/*
 * Once the composition has loaded into the activity's svgaImageView, registers a color for the
 * strokes of two layers. It resolves every key path, builds one key path for each layer, and
 * attaches a ColorValueCallback to each. Each callback reads its color through this listener's
 * activity.
 */
package app.scan.listeners;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Arrays;
import java.util.List;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ActPROActivity;

public final class LottieLoadListener implements j.a.a.o_2<j.a.a.e> {
    public final ActPROActivity activity;

    public LottieLoadListener(ActPROActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(j.a.a.e composition) {
        LottieAnimationView animationView = (LottieAnimationView) this.activity.findCachedView(R.id.svgaImageView);
        // The "**" pattern matches every key path in the composition; the loop only calls toString
        // on each one and keeps no result.
        List<j.a.a.y.d> keyPaths = animationView.g.k(new j.a.a.y.d("**"));
        r.w.b.n_2.d(keyPaths, "svgaImageView.resolveKey\u2026h(\"**\")\n                )");
        for (j.a.a.y.d keyPath : keyPaths) {
            keyPath.a.toString();
        }
        // The two key paths share their last two segments and differ only in the first.
        j.a.a.y.d waveKey = new j.a.a.y.d("波纹1", "矩形 1", "描边 1");
        j.a.a.y.d waveKey2 = new j.a.a.y.d("波纹2", "矩形 1", "描边 1");
        Arrays.asList("波纹1", "矩形 1", "矩形路径 1");
        // Tint the stroke of both waves
        LottieAnimationView animationView1 = (LottieAnimationView) this.activity.findCachedView(R.id.svgaImageView);
        Integer colorProperty = j.a.a.p_2.b;
        ColorValueCallback<Integer> callback = new ColorValueCallback<>(0, this);
        animationView1.g.a(waveKey, colorProperty, new j.a.a.d(animationView1, callback));
        LottieAnimationView animationView2 = (LottieAnimationView) this.activity.findCachedView(R.id.svgaImageView);
        ColorValueCallback<Integer> callback2 = new ColorValueCallback<>(1, this);
        animationView2.g.a(waveKey2, colorProperty, new j.a.a.d(animationView2, callback2));
    }
}
