/*
 * Keeps the mappers, unmappers and mapped-handlers of one channel, each registered under a
 * transport code, plus a separate form mapper and form handler. The map, unmap and isMapped
 * methods work on whole arrays of command descriptors.
 */
package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.Iterator;

/**
 * The mappers of one channel, chosen by transport code.
 */
public interface IMapperManager
{
	/**
	 * Array counterpart of IMapper.map; unmap below goes in the opposite direction.
	 */
	SendCommandDescriptor[] map(SendCommandDescriptor[] originalStream);

	SendCommandDescriptor[] unmap(SendCommandDescriptor[] graspStream);

	boolean isMapped(SendCommandDescriptor[] descriptors);

	void addMapperForTransportCode(int transportCode, IMapper mapper);

	IMapper getMapper(int mapperID);

	void addUnmapperForTransportCode(int transportCode, IMapper mapper);

	IMapper getUnMapper(int transportCode);

	void addMappedHandlerForTransportCode(int transportCode, IMappedHandler handler);

	IMappedHandler getMappedHandler(int handleID);

	IMapper getFormMapper();

	void setFormMapper(IMapper mapper);

	IMappedHandler getFormMappedHandler();

	void setFormMappedHandler(IMappedHandler handler);

	/**
	 * Iterates over the mappers held by this manager.
	 */
	Iterator<IMapper> getMappers();
}
