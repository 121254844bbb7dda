/*
 * Binder holding a TalkItService reference, so a client bound in the same process can reach the
 * service object.
 */
package app.handlers;

import android.os.Binder;

import com.nortetra.talkit.TalkItService;

public final class ServiceBinder extends Binder {

    public final TalkItService service;

    public ServiceBinder(final TalkItService talkItService) {
        super();
        this.service = talkItService;
    }
}
