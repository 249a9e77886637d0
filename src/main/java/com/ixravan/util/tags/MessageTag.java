/*
 * JSP tag that writes the translation of its key attribute, using the language stored in the
 * session attribute "lang", and never evaluates the tag body.
 */
package com.ixravan.util.tags;

import com.ixravan.util.TranslationUtil;

import java.io.IOException;

import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageTag extends TagSupport {
	
	private static final Logger log = LoggerFactory.getLogger(MessageTag.class);
	private String key;
	
	@Override
	public int doStartTag() {
		try {
			String lang = (String) pageContext.getSession().getAttribute("lang");
			String msg = TranslationUtil.translate(key, lang);
			pageContext.getOut().write(msg != null ? msg : key);
		} catch (IOException e) {
			log.error("Error creating tag", e);
		}
		return SKIP_BODY;
	}

	/**
	 * Release state.
	 */
	@Override
	public void release() {
		super.release();
		// Resets the key so a reused tag instance does not keep the previous key.
		setKey("");
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
}
