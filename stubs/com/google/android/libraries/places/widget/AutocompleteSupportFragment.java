// Stand-in for the Google Places SDK's AutocompleteSupportFragment (not served here): a search box. On the
// keyboard's search action the first place matching the typed text is fetched with the fields set, shown in
// the box and handed to the listener; no match or a failure goes to the listener's onError.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(inflater.getContext());
        search.setHint(android.R.string.search_go);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action runs the search, with no list of predictions to pick from; the real
        // widget instead opens its own autocomplete screen, full-screen or as an overlay, where
        // the user chooses a place.
        search.setOnEditorActionListener((view, actionId, event) -> {
            select(search);
            return true;
        });
        return search;
    }

    private void select(EditText search) {
        PlacesClient client = Places.createClient(requireContext());
        String query = search.getText().toString();
        client.findAutocompletePredictions(FindAutocompletePredictionsRequest.builder().setQuery(query).build())
                .addOnSuccessListener(response -> {
                    if (response.getAutocompletePredictions().isEmpty()) {
                        failed(new Status(CommonStatusCodes.ERROR, "No place matches " + query));
                        return;
                    }
                    String placeId = response.getAutocompletePredictions().get(0).getPlaceId();
                    client.fetchPlace(FetchPlaceRequest.builder(placeId, placeFields).build())
                            .addOnSuccessListener(answer -> {
                                if (answer.getPlace().getName() != null) search.setText(answer.getPlace().getName());
                                if (listener != null) listener.onPlaceSelected(answer.getPlace());
                            })
                            .addOnFailureListener(e -> failed(e instanceof ApiException
                                    ? ((ApiException) e).getStatus() : new Status(CommonStatusCodes.ERROR, String.valueOf(e))));
                });
    }

    private void failed(Status status) {
        if (listener != null) listener.onError(status);
    }
}
