package com.selsatra.morecross.core.css;

import com.selsatra.morecross.core.utils.MLog;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;

/**
 * CSSOMParser 类错误处理类
 * 当 CSSOMParser 类解析样式时出现的错误或警告交给该类进行处理，这里只是将错误和警告打印出来
 *
 */
public class CSSErrorHandler implements ErrorHandler {

	/**
	 * 收到警告时处理函数
	 * 
	 * @param ex CSSParseException 实例
	 */
	public void warning(CSSParseException ex) throws CSSException {
		// Handlers only log and never throw, so parsing continues after warnings and errors.
		MLog.warn(ex);
	}

	/**
	 * 收到错误时处理函数
	 * 
	 * @param ex CSSParseException 实例
	 */
	public void error(CSSParseException ex) throws CSSException {
		MLog.error(ex);
	}

	/**
	 * 收到致命错误时处理函数
	 * 
	 * @param ex CSSParseException 实例
	 */
	public void fatalError(CSSParseException ex) throws CSSException {
		// Fatal errors are logged exactly like ordinary errors.
		MLog.error(ex);
	}
}
