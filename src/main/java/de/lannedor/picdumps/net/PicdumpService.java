/*
 * Declares the GET request for the picdump listing, delivered to a callback as Data.
 */
package de.lannedor.picdumps.net;

import de.lannedor.picdumps.data.Data;

import retrofit.Callback;
import retrofit.http.GET;

public interface PicdumpService {

    @GET("/picdumps/picdumps.json")
    public void getPicdumps(Callback<Data> callback);
}
