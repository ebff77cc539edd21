/*
 * Sends event records through a transport. Kind 1 holds a provider of a TransportSender. Any other
 * kind holds a list containing one newly built kind-1 sender, and kind 0 forwards each dispatch to
 * every sender in that list.
 */
package app.protobuf;

import android.content.Context;

import app.encoding.PayloadFormat;
import app.transport.EventPolicy;
import app.modules.EventRecord;
import app.inject.LazyProvider;
import app.transport.TransportRuntime;
import app.transport.TransportSender;
import app.util.ModelParts;
import app.util.TransformerFactory;

import java.util.ArrayList;

public final class BatchEventSender {
    public final Object delegate;
    public final int kind;

    public BatchEventSender(Context context, DetectorOptions options, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                {
                    ArrayList<BatchEventSender> localSenders = new ArrayList<>();
                    delegate = localSenders;
                    // Recursion stops after one level because the child is always built with kind
                    // 1.
                    localSenders.add(new BatchEventSender(context, options, 1));
                    break;
                }
            case 1:
                {
                    EventPolicy policy = EventPolicy.DEFAULT;
                    // The runtime is initialized before getInstance is called on it.
                    TransportRuntime.initialize(context);
                    ModelParts modelParts = TransportRuntime.getInstance().newFactory(policy);
                    if (EventPolicy.SUPPORTED_ENCODINGS.contains(new PayloadFormat("json"))) {
                        new LazyProvider(new TransformerFactory(2, modelParts));
                    }
                    // The delegate provider is built from TransformerFactory(3, modelParts), the
                    // model parts taken from the runtime for the default policy.
                    delegate = new LazyProvider(new TransformerFactory(3, modelParts));
                    break;
                }
        }
    }

    public void dispatch(EventRecord eventRecord) {
        switch (kind) {
            case 0:
                {
                    ArrayList<BatchEventSender> list = (ArrayList<BatchEventSender>) delegate;
                    for (BatchEventSender batchEventSender : list) {
                        batchEventSender.dispatch(eventRecord);
                    }
                    break;
                }
            default:
                {
                    // The sender is fetched from the provider on every dispatch instead of being
                    // cached in a field here.
                    TransportSender transportSender = (TransportSender) ((LazyProvider) delegate).get();
                    findMenuItems.Event event;
                    // A nonzero priority maps to Priority.DEFAULT and zero maps to VERY_LOW. For
                    // example, priority 5 gives DEFAULT and priority 0 gives VERY_LOW. In both
                    // cases the payload is the record's toBytes output.
                    if (eventRecord.priority != 0) {
                        byte[] secondBytes = eventRecord.toBytes();
                        event = new findMenuItems.Event(secondBytes, findMenuItems.Priority.DEFAULT);
                    } else {
                        byte[] bytes = eventRecord
                                .toBytes();
                        event = new findMenuItems.Event(bytes, findMenuItems.Priority.VERY_LOW);
                    }
                    transportSender.send(event);
                    break;
                }
        }
    }
}
