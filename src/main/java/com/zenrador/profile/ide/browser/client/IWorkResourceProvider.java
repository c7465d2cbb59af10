package com.zenrador.profile.ide.browser.client;

/**
 * Asynchronous operations on work resources (run, save, compile, send to host, resource checks),
 * each reporting through its acceptor.
 */
public interface IWorkResourceProvider {
	
	public interface ExtendedConsoleAcceptor {
		void accept(String result, String sourceType);
		void failed(Throwable caught);
	}
	
	/**
	 * Runs source of sourceType, "psl" or "sql"; the result comes back with that type.
	 */
	void runSourceCode(String source, String fileName, String sourceType, final ExtendedConsoleAcceptor acceptor, String connectionString);
	
	public interface SourceCodeAcceptor {
		/**
		 * The host's reply to the upload, "objectToken-message", comes with the file name; the
		 * token is what confirmSendToHost takes.
		 */
		void accept(String result, String fileName);
		void failed(Throwable caught);
	}
	
	void saveSourceCode(String source, String fileName, final SourceCodeAcceptor acceptor, String connectionString);
	
	public interface ConsoleAcceptor {
		void accept(String result);
		void failed(Throwable caught);
	}
	
	void compileSourceCode(String source, String fileName, final ConsoleAcceptor acceptor, String connectionString);

	public interface SendToHostConfirmedAcceptor {
		void accept(String result);
		void failed(Throwable caught);
	}
	
	void confirmSendToHost(String fileName, String objectToken, final SendToHostConfirmedAcceptor acceptor, String connectionString);
	
	public interface ResourceAcceptor {
		void failed(Throwable caught);
		
		void check(String result);
		
		void accept(String result);
	}

	/**
	 * Returns a boolean at once, and the acceptor's check or accept is called later; callers
	 * should follow the acceptor for the result.
	 */
	boolean checkResourceExistance(String statement, final ResourceAcceptor acceptor, String connectionString);
	
	void saveResources(String statement, final ResourceAcceptor acceptor, String connectionString);
}
