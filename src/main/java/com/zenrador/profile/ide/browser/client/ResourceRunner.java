package com.zenrador.profile.ide.browser.client;

public interface ResourceRunner {

	interface ConsoleAcceptor {
		void accept(String output, String sourceOutput, boolean notSourceCode);
		void failed(Throwable caught);
	}

	void runSourceCode(String sourceCode, String sourceFileName, String connectionString, ConsoleAcceptor acceptor, boolean isPSL, String parameters);
}
