/*
 * Routes each command descriptor to a mapper, unmapper or mapped handler, keyed by the ID a
 * TransportableToMapperTranslator derives from the descriptor's transportable. Three separate
 * tables hold registrations for each direction. Any ID without an entry falls back to the form
 * mapper or form mapped handler, so those must be set before map, unmap or isMapped meet an
 * unregistered ID. map gives mappers rebuilt descriptors and drops null results, while unmap keeps
 * one output slot per input.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableUtils;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMappedHandler;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.common.j2ee.comms.mux.IMapperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapperManager implements IMapperManager {

    private IMappedHandler formMappedHandler;

    private IMapper formMapper;

    /**
     * Keyed by mapper ID; registering the same ID again replaces the earlier mapper.
     */
    private final Map<Integer, IMapper> mappers = new HashMap<Integer, IMapper>();

    /**
     * Kept apart from mappers so one ID can route to different objects per direction, as with the
     * tree event codes MapperManagerFactory registers.
     */
    private final Map unmappers = new HashMap();

    private final Map mappedHandlers = new HashMap();

    private final TransportableToMapperTranslator translator = new TransportableToMapperTranslator();

    public SendCommandDescriptor[] map( SendCommandDescriptor[] originalStream ) {
        List processedList = new ArrayList();

        for (int i = 0; i < originalStream.length; i++) {

            SendCommandDescriptor unmapped = originalStream[i];

            IMapper mapper = getMapperForCommandDescriptor(unmapped);

            int transportCode = unmapped.getTransportCode();
            // The mapper gets a descriptor rebuilt from the copyTransportables result rather than
            // the caller's descriptor. Mappers that edit transportables in place, such as
            // FormTreeImageListMapper, therefore work on the returned objects.
            Transportable[] copies = TransportableUtils.copyTransportables(transportCode, unmapped.getTransportables());

            unmapped = new SendCommandDescriptor(transportCode, copies);
            SendCommandDescriptor mapped = mapper.map(unmapped);

            // A null result, which IgnoreCommandMapper always returns, removes the command, so the
            // returned array can be shorter than the input.
            if (mapped != null) {
                processedList.add(mapped);
            }
        }

        return (SendCommandDescriptor[]) processedList.toArray(new SendCommandDescriptor[processedList.size()]);
    }

    public SendCommandDescriptor[] unmap( SendCommandDescriptor[] graspStream ) {
        SendCommandDescriptor[] unmapped = new SendCommandDescriptor[graspStream.length];

        for (int i = 0; i < graspStream.length; i++) {
            SendCommandDescriptor mapped = graspStream[i];

            IMapper mapper = getUnmapperForCommandDescriptor(mapped);

            // Nulls are not filtered here; each one stays in its slot, so the output always has
            // the input's length.
            unmapped[i] = mapper.unmap(mapped);
        }

        return unmapped;
    }

    /**
     * Returns true as soon as it finds one mapped transportable in the descriptors
     */
    public boolean isMapped( SendCommandDescriptor[] descriptors ) {

        boolean isMapped = false;

        // The outer condition stops the scan once a match is found, because the break below only
        // leaves the inner loop.
        for (int i = 0; i < descriptors.length && !isMapped; i++) {

            SendCommandDescriptor descriptor = descriptors[i];

            Transportable[] transportables = descriptor.getTransportables();

            // One handler is chosen per descriptor, from its getTransportable() result, and then
            // asked about every transportable in it.
            IMappedHandler mapper = getMappedHandlerForCommandDescriptor(descriptor);

            for (int j = 0; j < transportables.length; j++) {
                if (mapper.isMapped(transportables[j])) {
                    isMapped = true;
                    break;
                }
            }
        }
        return isMapped;
    }

    public void addMapperForTransportCode( int transportCode, IMapper mapper ) {
        mappers.put(transportCode, mapper);
    }

    public IMapper getMapper( int mapperID ) {
        return mappers.get(mapperID);
    }

    public void addUnmapperForTransportCode( int transportCode, IMapper mapper ) {
        unmappers.put(transportCode, mapper);
    }

    public IMapper getUnMapper( int transportCode ) {
        return (IMapper) unmappers.get(transportCode);
    }

    public void addMappedHandlerForTransportCode( int transportCode, IMappedHandler handler ) {
        mappedHandlers.put(transportCode, handler);
    }

    public IMappedHandler getMappedHandler( int handleID ) {
        return (IMappedHandler) mappedHandlers.get(handleID);
    }

    public IMapper getFormMapper() {
        return formMapper;
    }

    public void setFormMapper( IMapper mapper ) {
        formMapper = mapper;
    }

    public IMappedHandler getFormMappedHandler() {
        return formMappedHandler;
    }

    /**
     * @param handler
     *            To be passed along used as a be-all-end-all mappedHandler
     */
    public void setFormMappedHandler( IMappedHandler handler ) {
        formMappedHandler = handler;
    }

    private IMappedHandler getMappedHandlerForCommandDescriptor( SendCommandDescriptor descriptor ) {
        Transportable transportable = descriptor.getTransportable();
        // Routing depends only on this one transportable, not on each element of the descriptor.
        int mappedHandlerID = translator.getMapperID(transportable);

        IMappedHandler handler = getMappedHandler(mappedHandlerID);

        if (handler == null) {
            handler = formMappedHandler;
        }

        return handler;
    }

    private IMapper getUnmapperForCommandDescriptor( SendCommandDescriptor descriptor ) {
        Transportable transportable = descriptor.getTransportable();
        int mapperID = translator.getMapperID(transportable);

        IMapper mapper = getUnMapper(mapperID);

        if (mapper == null) {
            mapper = formMapper;
        }

        return mapper;
    }

    private IMapper getMapperForCommandDescriptor( SendCommandDescriptor descriptor ) {
        Transportable transportable = descriptor.getTransportable();
        int mapperID = translator.getMapperID(transportable);

        IMapper mapper = getMapper(mapperID);

        if (mapper == null) {
            // An unregistered ID gets the generic form mapping; if formMapper is unset, the
            // caller's next call throws NullPointerException.
            mapper = formMapper;
        }

        return mapper;
    }

    /**
     * Covers registered mappers only, not unmappers, handlers or the form mapper fallback, in
     * HashMap order.
     */
    public Iterator<IMapper> getMappers() {
        return mappers.values().iterator();
    }


}
