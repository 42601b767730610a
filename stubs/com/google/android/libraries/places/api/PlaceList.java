// Part of the Google Places SDK stand-in: a PlacesClient answering from places.json (beside this stand-in, a
// classpath resource). Predictions are the places whose name or address contains the typed text (any case),
// in the requested countries, at most five. Answers come as play-services Tasks completed on the main looper
// when asked from the main thread, or else from another thread (a caller may block on Tasks.await).
package com.google.android.libraries.places.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

final class PlaceList implements PlacesClient {
    private static final int MAX_PREDICTIONS = 5;

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return answer(() -> {
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            String wanted = query.toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> found = new ArrayList<>();
            JSONArray places = places();
            for (int i = 0; i < places.length() && !wanted.isEmpty() && found.size() < MAX_PREDICTIONS; i++) {
                JSONObject place = places.getJSONObject(i);
                if (!request.getCountries().isEmpty() && !inCountries(place.getString("country"), request.getCountries())) continue;
                String name = place.getString("name");
                String address = place.getString("address");
                if (name.toLowerCase(Locale.ROOT).contains(wanted) || address.toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.add(new AutocompletePrediction(place.getString("id"), name, address, query));
                }
            }
            return FindAutocompletePredictionsResponse.newInstance(found);
        });
    }

    /** The place with the request's id, carrying only the fields asked for; an unknown id fails with an ApiException. */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return answer(() -> {
            JSONArray places = places();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (!place.getString("id").equals(request.getPlaceId())) continue;
                List<Place.Field> fields = request.getPlaceFields();
                // Only NAME, ADDRESS and LAT_LNG are filled; ADDRESS_COMPONENTS in the field list
                // is passed over here, while the real SDK would return the place's address
                // components.
                return FetchPlaceResponse.newInstance(new Place(
                        fields.contains(Place.Field.NAME) ? place.getString("name") : null,
                        fields.contains(Place.Field.ADDRESS) ? place.getString("address") : null,
                        fields.contains(Place.Field.LAT_LNG) ? new LatLng(place.getDouble("lat"), place.getDouble("lng")) : null));
            }
            throw new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId()));
        });
    }

    private static boolean inCountries(String country, List<String> countries) {
        for (String wanted : countries) if (wanted.equalsIgnoreCase(country)) return true;
        return false;
    }

    private static JSONArray places() throws Exception {
        try (InputStream in = PlaceList.class.getResourceAsStream("/com/google/android/libraries/places/places.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static <T> Task<T> answer(Callable<T> work) {
        TaskCompletionSource<T> answer = new TaskCompletionSource<>();
        Runnable complete = () -> {
            try {
                answer.setResult(work.call());
            } catch (Exception e) {
                answer.setException(e);
            }
        };
        // From the main thread, the lookup and JSON parsing run later on that same thread, so the
        // Task is returned first; the real client does its network work off the main thread. From
        // any other thread, a new thread does the work, so a caller blocking in Tasks.await is not
        // the thread that must complete it.
        if (Looper.myLooper() == Looper.getMainLooper()) new Handler(Looper.getMainLooper()).post(complete);
        else new Thread(complete, "places").start();
        return answer.getTask();
    }
}
