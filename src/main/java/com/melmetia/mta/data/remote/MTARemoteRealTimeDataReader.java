/*
 * Downloads GTFS-realtime protobuf feeds from a set of URLs, retrying in rounds. Each round reads
 * every path and adds up the entities that parse. The first round that yields any entity ends the
 * loop, and that round's entities are returned. If no round yields any entity, it throws, and the
 * message lists every failed round and path.
 */
package com.melmetia.mta.data.remote;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.google.transit.realtime.Mta;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

class MTARemoteRealTimeDataReader {
	private static final String MTA_DATA_READER_EXCEPTION_MESSAGE = "MTA Data Load Failed! Path: %s";
	private static final int SLEEP_TIME = 400;
	/**
	 * Up to five rounds, with 400 ms sleeps between them, so at most 1600 ms of waiting in total.
	 */
	private static int RETRY_COUNT = 5;
	private String[] paths;
	
	MTARemoteRealTimeDataReader(String[] paths) {
		this.paths = paths;
	}
	
	public List<Mta.FeedEntity> read()  throws MtaConnectionFailedException {
    	List<Mta.FeedEntity> feeds=new ArrayList<Mta.FeedEntity>();
    	String failedPaths="Paths that failed: ";
    	for (int i=0;i<RETRY_COUNT;i++) {
    		if (i>0) sleep();
    		for(String path:paths) {
	    		try {
	    			feeds.addAll(read(path));
	    		} catch(Exception ex) {
	    			failedPaths=failedPaths.concat(i+":" + path + "; ");
	    			Logger.getLogger(MTARemoteRealTimeDataReader.class.getName()).warning("Path "+ path +" could not be read./nException: " + ex);
	    		}
    		}
    		// A round in which every read succeeded but gave no entities still leads to another
    		// round.
    		if (!feeds.isEmpty()) return feeds;
    	}
        // The exception is thrown with a null cause, so its inner fields stay empty.
        throw new MtaConnectionFailedException(String.format(MTA_DATA_READER_EXCEPTION_MESSAGE, failedPaths), null);
    }
	
    /**
     * Parses one protobuf FeedMessage from the URL and closes its stream; connection and parse
     * errors propagate as IOException.
     */
    private List<Mta.FeedEntity> read(String path) throws IOException {
    	URL url = new URL(path);
    	try (InputStream stream = url.openStream()) {
    		Mta.FeedMessage feed = Mta.FeedMessage.parseFrom(stream);
    		return feed.getEntityList();
    	}
    }
    
    private void sleep() {
    	try {
    		Thread.sleep(SLEEP_TIME);
    	} catch (InterruptedException e) {
    		// If the sleep is interrupted, it is logged and the next round starts at once.
    		Logger.getLogger(MTARemoteRealTimeDataReader.class.getName()).warning("InterruptedException on sleep");
    	}
    }
}
