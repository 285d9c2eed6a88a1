// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions, served only from JitPack):
// asks for runtime permissions through a headless fragment and reports each answer as an RxJava 2
// Observable. Permissions already held are answered at once without asking.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Permission per name, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        List<String> missing = new ArrayList<>();
        List<Observable<Permission>> answers = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
            } else {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The system dialog opens as soon as requestEach is called, not when the returned
            // Observable is subscribed, as it is in the library.
            answers.add(requestFragment().ask(missing.toArray(new String[0])));
        }
        // Unlike the library, which emits in the order the names were given, permissions already
        // held come first here and the asked ones follow; requestEach(CAMERA, RECORD_AUDIO) with
        // only RECORD_AUDIO held gives RECORD_AUDIO, then CAMERA.
        return Observable.concat(answers);
    }

    /** One Permission for all names: granted when every one is, rationale when any asks for one. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList()
                .map(list -> {
                    boolean granted = true;
                    boolean rationale = false;
                    for (Permission p : list) {
                        granted &= p.granted;
                        rationale |= p.shouldShowRequestPermissionRationale;
                    }
                    return new Permission(String.join(", ", permissions), granted, rationale);
                }).toObservable();
    }

    /** true only when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList()
                .map(list -> {
                    for (Permission p : list) {
                        if (!p.granted) return false;
                    }
                    return true;
                }).toObservable();
    }

    private AskFragment requestFragment() {
        Fragment existing = fragmentManager.findFragmentByTag(TAG);
        if (existing instanceof AskFragment) return (AskFragment) existing;
        AskFragment fragment = new AskFragment();
        fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    public static class AskFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Permission> subject;
        private int expected;

        Observable<Permission> ask(String[] permissions) {
            subject = PublishSubject.create();
            expected = permissions.length;
            requestPermissions(permissions, REQUEST_CODE);
            return subject.take(expected);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) return;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
    }
}
