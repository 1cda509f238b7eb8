/*
 * Checks isIncluded against a stub FilterConfig that supplies only exclusion patterns. It asserts
 * which sample URLs are excluded and which fall through to the default of inclusion.
 */
package com.quanerex.web.minimizer;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import junit.framework.Assert;

import org.junit.Test;

public class HtmlMinimizerTests {

	@Test
	public void urlAreExcludedCorrectly() throws IOException, ServletException{
		
		HtmlMinimizerFilter filter = new HtmlMinimizerFilter();
		
		filter.init(new FilterConfig() {
			
			@Override
			public String getFilterName() {
				return null;
			}
			
			@Override
			public String getInitParameter(String name) {
				if ("inclusion-patterns".equals(name)) {
					// An empty value trims to nothing, so no inclusion rule exists and the
					// exclusions decide alone.
					return "";
				} else if ("exclusion-patterns".equals(name)) {
					// Seven patterns split on ';'; ".*\.htm[l]?$" covers both the .htm and .html
					// endings that the assertions below check.
					return ".*/jm/jalive;.*/search-css/.*;.*\\.css$;.*\\.ico$;.*\\.htm[l]?$;.*/search-javascript/.*;.*/search-alive/.*";
				}
				
				return null;
			}
			
			@Override
			public Enumeration getInitParameterNames() {
				return null;
			}
			
			@Override
			public ServletContext getServletContext() {
				return null;
			}
		});
		
		//should be excluded
		Assert.assertFalse(filter.isIncluded("http://listado.market.example/jm/jalive"));
		Assert.assertFalse(filter.isIncluded("http://static.market.example/org-img/styles.css"));
		Assert.assertFalse(filter.isIncluded("http://static.market.example/org-img/something.htm"));		
		Assert.assertFalse(filter.isIncluded("http://static.market.example/org-img/something.html"));
		//should be included
		Assert.assertTrue(filter.isIncluded("http://listado.market.example/ipod"));
		// None of the seven patterns matches these URLs, so isIncluded reaches its final return
		// true.
		Assert.assertTrue(filter.isIncluded("http://static.market.example/ipod/touch"));
		Assert.assertTrue(filter.isIncluded("http://static.market.example/_CategID_1234"));
		Assert.assertTrue(filter.isIncluded("http://static.market.example/algo_CategID_MLA1234"));

	}
	
}
