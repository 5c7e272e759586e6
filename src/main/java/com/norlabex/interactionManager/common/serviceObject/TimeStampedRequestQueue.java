/*
 * Holds request types in arrival order, each stamped with a time from a TimeStampGenerator, so
 * callers can find, match and expire the oldest outstanding requests. Methods that touch the list
 * synchronize on the queue. addRequest and the one-argument removeOldRequests read the generator
 * outside that lock and then call synchronized methods.
 */
package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.interactionManager.common.serviceObject.utils.TimeStampGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeStampedRequestQueue {
	private List<TimeStampedRequest> queue = null;
	private TimeStampGenerator generator;

	public TimeStampedRequestQueue() {
		queue = new ArrayList<TimeStampedRequest>();
		generator = new TimeStampGenerator();
	}

	/**
	 * Replaces the clock used both for new stamps and for the current time when expiring entries.
	 */
	protected void setGenerator(TimeStampGenerator timeStampGenerator) {
		generator = timeStampGenerator;
	}

	public synchronized boolean addLast(TimeStampedRequest timeStampedRequest) {
		return queue.add(timeStampedRequest);
	}

	/**
	 * An entry is old when startTime minus its stamp is at least maximumAge, so the boundary
	 * counts as old. With startTime 10000 and maximumAge 5000, stamps 5000 and 4000 are removed
	 * and 6000 stays. Matches are collected first and then removed with removeAll, which drops
	 * every entry equal to one in the results. Results keep queue order.
	 */
	public synchronized List<TimeStampedRequest> removeOldRequests(long maximumAge, long startTime) {
		List<TimeStampedRequest> results = new ArrayList<TimeStampedRequest>();
		Iterator<TimeStampedRequest> iter = queue.iterator();
		while (iter.hasNext()) {
			TimeStampedRequest request = iter.next();
			long age = startTime - request.getTimeStamp();
			if (age >= maximumAge) {
				results.add(request);
			}
		}
		queue.removeAll(results);
		return results;
	}

	public synchronized int size() {
		return queue.size();
	}

	public synchronized void clear() {
		queue.clear();
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Removes only the earliest-added entry of the given type and reports whether such an entry
	 * existed.
	 */
	public synchronized boolean removeOldest(ServiceObjectChannelProvider.RequestType request) {
		boolean found = false;
		Iterator<TimeStampedRequest> iter = queue.iterator();
		TimeStampedRequest timeStampedRequest = null;
		while (iter.hasNext() && !found) {
			timeStampedRequest = iter.next();
			if (request.equals(timeStampedRequest.getRequestType())) {
				iter.remove();
				return true;
			}
		}
		return false;
	}

	public synchronized boolean containsRequestType(ServiceObjectChannelProvider.RequestType request) {
		Iterator<TimeStampedRequest> iter = queue.iterator();
		while (iter.hasNext()) {
			TimeStampedRequest tsRequest = iter.next();
			if (request.equals(tsRequest.getRequestType())) {
				return true;
			}
		}
		return false;
	}

	public boolean addRequest(ServiceObjectChannelProvider.RequestType requestType) {
		Long timestamp = generator.getTimestamp();
		return addLast(new TimeStampedRequest(requestType, timestamp));
	}

	/**
	 * Returns the head entry without removing it, or null when the queue is empty.
	 */
	public synchronized TimeStampedRequest getFirstRequest() {
		if (queue.isEmpty()) {
			return null;
		}
		return queue.get(0);
	}

	/**
	 * Walks entries oldest first and returns the type of the first entry whose type appears in the
	 * array, so the array's order doesn't matter. Returns None when no entry matches or the array
	 * is empty.
	 */
	public synchronized ServiceObjectChannelProvider.RequestType getOldestRequestType(ServiceObjectChannelProvider.RequestType[] requestTypes) {
		Iterator<TimeStampedRequest> iter = queue.iterator();
		while (iter.hasNext()) {
			TimeStampedRequest tsRequest = iter.next();
			for (int i = 0; i < requestTypes.length; i++) {
				if (requestTypes[i].equals(tsRequest.getRequestType())) {
					return requestTypes[i];
				}
			}
		}
		return ServiceObjectChannelProvider.RequestType.None;
	}

	/**
	 * Uses the generator's current time as the reference and returns only the types of the expired
	 * entries, in queue order.
	 */
	public List<ServiceObjectChannelProvider.RequestType> removeOldRequests(long timeout) {
		Long timestamp = generator.getTimestamp();
		List<TimeStampedRequest> tsRequests = removeOldRequests(timeout, timestamp.longValue());
		List<ServiceObjectChannelProvider.RequestType> results = new ArrayList<ServiceObjectChannelProvider.RequestType>();
		for (int i = 0; i < tsRequests.size(); i++) {
			results.add(tsRequests.get(i).getRequestType());
		}
		return results;
	}

}
