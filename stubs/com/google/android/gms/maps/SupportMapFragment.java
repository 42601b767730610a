// Stand-in for the Maps SDK's SupportMapFragment (play-services-maps; the device's map renderer is absent
// here): an androidx Fragment showing a plain View, whose GoogleMap is handed to each getMapAsync callback on
// the main looper once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (map == null) map = new GoogleMap(view);
        else map.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) handOver();
    }

    private void handOver() {
        Handler main = new Handler(Looper.getMainLooper());
        GoogleMap ready = map;
        for (OnMapReadyCallback callback : waiting) main.post(() -> callback.onMapReady(ready));
        waiting.clear();
    }

    /** For tests: the map this fragment made (null until its view is created). */
    public GoogleMap getGoogleMap() {
        return map;
    }
}
