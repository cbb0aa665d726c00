// Stand-in for the Places compat client (AutocompletePredictionBufferResponse): written for this
// project from the app's calls, no Google code. A closable buffer over a list of predictions.
package com.google.android.libraries.places.compat;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {

    private final List<AutocompletePrediction> predictions;
    private boolean closed;

    public AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = new ArrayList<>(predictions);
    }

    @Override
    public int getCount() {
        return closed ? 0 : predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        if (closed) {
            throw new IllegalStateException("Buffer is closed");
        }
        return predictions.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return new Bundle();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return (closed ? new ArrayList<AutocompletePrediction>() : new ArrayList<>(predictions)).iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        // Returns a plain iterator of separate objects, the same as iterator(), whereas the
        // library's singleRefIterator reuses one object across next() calls.
        return iterator();
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public void release() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
