/*
 * Contract for running source code, with its result or error delivered to a ConsoleAcceptor.
 */
package com.zenrador.profile.ide.browser.client;

public interface ResourceRunner {

	interface ConsoleAcceptor {
		void accept(String result, String sourceType, boolean popup);
		void failed(Throwable caught);
	}

	void runSourceCode(String source, String fileName, String sourceType, ConsoleAcceptor acceptor, boolean popup, String connectionString);
}
