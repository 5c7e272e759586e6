/*
 * Unit test for the servlet's image writer using jMock. The mocked response expects exactly one
 * content-type call, one Cache-Control header and one output-stream request. The returned mock
 * stream accepts the writes, so the test passes when writeImageToResponse makes those calls and
 * ImageIO writes the image without error.
 */
package com.norlabex.servlets.chartingServlet;

import java.awt.image.BufferedImage;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.jmock.Mock;
import org.jmock.cglib.MockObjectTestCase;

public class ChartingServletTest extends MockObjectTestCase
{

    private ChartingServlet chartingServlet;
    private Mock mockHttpServletResponse;
    private Mock mockOutputStream;

	@Override
	protected void setUp() throws Exception 
	{
		chartingServlet = new ChartingServlet ();
		
	}
    
    public void testWriteImageToResponse() throws Exception
    {       
        
        mockHttpServletResponse = mock (HttpServletResponse.class);
        
        mockHttpServletResponse.expects(once()).method("setContentType").with(eq("image/jpeg"));
        
        mockHttpServletResponse.expects(once()).method("setHeader").with(eq("Cache-Control"),eq("no-cache"));
        
        mockOutputStream = mock (ServletOutputStream.class);
        
        // Allows calls on the mocked stream so the JPEG bytes can be written to it.
        mockOutputStream.stubs();
        
        mockHttpServletResponse.expects(once()).method("getOutputStream").will(returnValue(mockOutputStream.proxy()));
        
        chartingServlet.writeImageToResponse(new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB), (HttpServletResponse) mockHttpServletResponse.proxy());
               
    }
    
}
