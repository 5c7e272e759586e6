/*
 * Turns a list of JSON object strings into one envelope and publishes it on a single fixed channel
 * with empty headers. Each string is parsed into a map, and the maps are gathered under
 * "eventList" next to an "event_type" of RE_COLLECTION_EVENT before the envelope is serialized
 * again. It returns true only when the publish call returns normally; every failure is logged and
 * yields false.
 */
package com.soltedex.ruleEngine.actions.eventPublisher;

import com.norlabex.common.util.logging.ShipsLog;
import com.soltedex.eventPublisher.EventPublisherException;
import com.soltedex.eventPublisher.EventPublisherFactory;
import com.soltedex.eventPublisher.IEventPublisher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class EventsBatchPublishHelper {
    private final static transient Logger LOG = Logger.getLogger(EventPublishAction.class);

    private static final String reportingEventServiceChannel = "reportingEventServiceChannel";
    private static final String RE_COLLECTION_EVENT_STRING = "RE_COLLECTION_EVENT";
    private static final String EVENTS_JSON = "eventList";
    private static final String EVENT_TYPE = "event_type";

    public boolean publishEvent(List<String> payloadCollection) {
        IEventPublisher eventPublisher = null;
        boolean success = false;
        try {
            eventPublisher = EventPublisherFactory.getEventPublisher();

            List<String> channels = new ArrayList<String>();
            channels.add(reportingEventServiceChannel);

            ObjectMapper mapper = new ObjectMapper();

            List eventsList = new ArrayList();
            // A payload that is not a JSON object makes readValue throw, which aborts the whole
            // batch before anything is published; otherwise order is kept, e.g. payloads {"a":1}
            // and {"b":2} become eventList [{"a":1},{"b":2}].
            for (String s : payloadCollection) {
                HashMap<String, Object> map = mapper.readValue(s, new TypeReference<HashMap<String, Object>>() {});
                eventsList.add(map);
            }

            Map<String, Object> payloadMap = new HashMap<>();
            payloadMap.put(EVENT_TYPE, RE_COLLECTION_EVENT_STRING);
            payloadMap.put(EVENTS_JSON, eventsList);

            String payload = mapper.writeValueAsString(payloadMap);
            ShipsLog.out.asDebug("JSONObject is " + mapper.writeValueAsString(payloadMap));

            Map<String, String> headers = new HashMap<String, String>();
            // The inner catches cover only the publish call; the outer ones cover getting the
            // publisher and the JSON work, and all of them log and leave success false.
            try {
                eventPublisher.publish(payload, headers, channels);
                success = true;
            } catch (EventPublisherException e) {
                ShipsLog.out.asInfo("Unexpected exception", e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                ShipsLog.out.asInfo("Unexpected exception", e.getMessage());

                e.printStackTrace();
            }
        } catch (EventPublisherException e) {
            ShipsLog.out.asInfo("Unexpected exception", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ShipsLog.out.asInfo("Unexpected exception", e.getMessage());
            e.printStackTrace();
        }
        return success;
    }
}
