/*
 * Gives callers an asynchronous App Set ID lookup. getAppSetIdInfo asks the availability checker
 * about the context and a fixed constant. When it gets 0, it submits a call that declares the
 * required feature through the GoogleApiBase submit path; otherwise it returns a result that has
 * already failed. The static API descriptor is what the constructor hands to the base class, so
 * every instance shares it.
 */
package appset;

import app.appsetapi.IdClient;
import app.appsetapi.IdFeatures;

import app.gmsapi.ApiFailure;
import app.gmsapi.ClientOptions;
import app.gmsapi.ClientSettings;
import app.gmsapi.GoogleApiBase;

import app.gmsavail.AppSetIdCall;
import app.gmsavail.AvailabilityChecker;

import app.gmsdesc.ApiDescriptor;

import app.gmskeys.ApiClientKey;

import app.handlers.TaggedDispatcher;

import app.tasks.PendingResult;

import app.widget.SideSheetSettler;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public final class AppSetClient extends GoogleApiBase implements IdClient {
    public static final ApiDescriptor API;
    public final Context context;
    public final AvailabilityChecker availability;

    static {
        // The static block builds this before any constructor can run, which matters because the
        // constructor passes API straight to super.
        ApiClientKey clientKey = new ApiClientKey();
        AppSetApiFactory factory = new AppSetApiFactory(0);
        API = new ApiDescriptor("AppSet.API", factory, clientKey);
    }

    public AppSetClient(Context context, AvailabilityChecker availability) {
        super(context, API, ClientOptions.NONE, ClientSettings.DEFAULT);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final PendingResult getAppSetIdInfo() {
        // Only a result of exactly 0 takes the submit path; any other value skips the remote call
        // entirely.
        if(this.availability.checkAvailability(this.context, 212800000) == 0) {
            TaggedDispatcher dispatcher = new TaggedDispatcher();
            Feature[] features = {IdFeatures.FEATURE};
            // The call is stored in the dispatcher before submit, so the settler carries it along
            // with the feature list.
            dispatcher.target = new AppSetIdCall();
            return this.submit(0, new SideSheetSettler(dispatcher, features, false, 27601));
        }
        // The failure path builds a Status with code 17 and no extra data, sets it as the failure,
        // and then returns the result, so nothing is queued.
        ApiFailure failure = new ApiFailure(new Status(17, null));
        PendingResult result = new PendingResult();
        result.setFailure(failure);
        return result;
    }
}
