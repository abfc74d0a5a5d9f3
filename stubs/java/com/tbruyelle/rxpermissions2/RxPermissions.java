// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served), over the platform
// permission calls: permissions already held are answered at once; the others are asked for with
// the system dialog from a headless fragment, whose result answers them.
// ㅖㅖㅎㅞㆀㅖㅎㆀㅞㅎ is the name one caller uses for requestEach.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this(fragment.requireActivity());
    }

    /** One Permission per requested name, in order. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> held = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                held.add(new Permission(p, true, false));
            } else {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) return Observable.fromIterable(held);
        RequestFragment fragment = requestFragment();
        ReplaySubject<Permission> answers = ReplaySubject.create();
        fragment.answers = answers;
        fragment.requestPermissions(missing.toArray(new String[0]), 42);
        return Observable.concat(Observable.fromIterable(held), answers);
    }

    public Observable<Permission> ㅖㅖㅎㅞㆀㅖㅎㆀㅞㅎ(String... permissions) {
        return requestEach(permissions);
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment existing = manager.findFragmentByTag(TAG);
        if (existing instanceof RequestFragment) return (RequestFragment) existing;
        RequestFragment fragment = new RequestFragment();
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    /** Headless fragment that receives the system dialog's answer. */
    public static class RequestFragment extends Fragment {
        ReplaySubject<Permission> answers;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (answers == null) return;
            for (int i = 0; i < permissions.length; i++) {
                answers.onNext(new Permission(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            answers.onComplete();
        }
    }
}
