/*
 * Solr update request whose body is the content of one local file, named at construction and sent
 * as a single file content stream.
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.common.util.ContentStream;
import org.apache.solr.common.util.ContentStreamBase;

public class CSVUpdateRequest extends AbstractUpdateRequest {
	
	private File file;
	
	private static final long serialVersionUID = 1L;

	public CSVUpdateRequest(SolrRequest.METHOD method, String path, String filePath) {
		super(method, path);
		// Only builds the File object; the constructor doesn't check that the path exists or can
		// be read.
		file = new File(filePath);
	}

	public Collection<ContentStream> getContentStreams() throws IOException {
		// A new stream and list are built on each call.
		ContentStream stream = new ContentStreamBase.FileStream(file);
		List<ContentStream> list = new ArrayList<ContentStream>();
		list.add(stream);
		return list;
	}
}
