/*
 * Decides per request whether the response is wrapped in an HtmlResponseWrapper or passed on
 * untouched. init compiles the configured URL patterns into the two rule lists. doFilter then
 * reads the minimizer request parameter and asks isIncluded about the request URL, so the rules
 * must be loaded before requests arrive.
 */
package com.quanerex.web.minimizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class HtmlMinimizerFilter implements Filter {
	/**
	 * Filled only by init and read on every request; when both lists are empty, every URL is
	 * included.
	 */
	List<Pattern> exclusionRules = new ArrayList<Pattern>();
	List<Pattern> inclusionRules = new ArrayList<Pattern>();
	
	// Reads the ';'-separated regular expressions from the "inclusion-patterns" and "exclusion-patterns" parameters.
	public void init(FilterConfig filterConfig) throws ServletException {
		if(filterConfig == null) {
			return;
		}
		
		String inclusionPatterns = filterConfig.getInitParameter("inclusion-patterns");
		if(inclusionPatterns != null) {
			inclusionPatterns = inclusionPatterns.trim();
			if(inclusionPatterns.length() > 0) {
				// StringTokenizer drops empty pieces, so "a;;b" yields two patterns; an invalid
				// expression makes Pattern.compile throw out of init.
				StringTokenizer tokenizer = new StringTokenizer(inclusionPatterns,";");
				while(tokenizer.hasMoreTokens()) {
					inclusionRules.add(Pattern.compile(tokenizer.nextToken()));				
				}
			}
		}
		
		String exclusionPatterns = filterConfig.getInitParameter("exclusion-patterns");
		if(exclusionPatterns != null) {
			exclusionPatterns = exclusionPatterns.trim();
			if(exclusionPatterns.length() > 0) {
				StringTokenizer tokenizer = new StringTokenizer(exclusionPatterns,";");
				while(tokenizer.hasMoreTokens()) {
					exclusionRules.add(Pattern.compile(tokenizer.nextToken()));				
				}
			}
		}
		
		
	}

	@Override
	public void destroy() {

	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		if(!(request instanceof HttpServletRequest)) {
			return;
		}
		
		boolean minimize = true;
		boolean mostrarTiempo = false;
		// These are substring tests, so a value such as "disable,time" both turns minimizing off
		// and sets the time flag; without the parameter, minimizing is on and the flag is off.
		String minimizer = ((HttpServletRequest)request).getParameter("minimizer");
		if(minimizer != null) {
			minimize = !minimizer.contains("disable");
			mostrarTiempo = minimizer.contains("time");  
		}
		
		
		// getRequestURL carries no query string, so the patterns never see one.
		String url = ((HttpServletRequest)request).getRequestURL().toString();
		if(isIncluded(url) && minimize) {
			chain.doFilter(request, new HtmlResponseWrapper((HttpServletResponse)response, mostrarTiempo));
		} else {
			chain.doFilter(request, response);	
		}
		
	}
	
	// An inclusion match wins; otherwise an exclusion match excludes; anything else is included.
	public boolean isIncluded(String url) {
		for(Pattern pattern: inclusionRules) {
			// matches() needs the whole URL to match, which is why patterns such as ".*\.css$"
			// start with ".*".
			if(pattern.matcher(url).matches()) {
				return true;
			}
		}
		for(Pattern pattern: exclusionRules) {
			if(pattern.matcher(url).matches()) {
				return false;
			}
		}
		return true;
	}
	
	
	
	
}
