package com.zenrador.profile.ide.browser.client;

/**
 * Asynchronous operations on work resources (run, save, compile, send to host, resource checks),
 * each reporting through its acceptor.
 */
public interface IWorkResourceProvider {
	
	public interface ExtendedConsoleAcceptor {
		void accept(String result, String errors);
		void failed(Throwable caught);
	}
	
	/**
	 * Runs source within the console session conSessionId; output and errors come back as separate
	 * strings.
	 */
	void runSourceCode(String resource, String sourceCode, String conSessionId, final ExtendedConsoleAcceptor acceptor, String reportId);
	
	public interface SourceCodeAcceptor {
		/**
		 * The save result carries a console session id, which the caller can later pass to
		 * runSourceCode.
		 */
		void accept(String sourceCode, String conSessionId);
		void failed(Throwable caught);
	}
	
	void saveSourceCode(String procType, String sourceCode, final SourceCodeAcceptor acceptor, String reportId);
	
	public interface ConsoleAcceptor {
		void accept(String result);
		void failed(Throwable caught);
	}
	
	void compileSourceCode(String sourceCode, String resourceName, final ConsoleAcceptor acceptor, String reportId);

	public interface SendToHostConfirmedAcceptor {
		void accept(String comfirmMessage);
		void failed(Throwable caught);
	}
	
	void confirmSendToHost(String procId, String sourceCode, final SendToHostConfirmedAcceptor acceptor, String reportId);
	
	public interface ResourceAcceptor {
		void failed(Throwable caught);
		
		void check(String procType);
		
		void accept(String procType);
	}

	/**
	 * Returns a boolean at once, and the acceptor's check or accept is called later; callers
	 * should follow the acceptor for the result.
	 */
	boolean checkResourceExistance(String procType, final ResourceAcceptor acceptor, String reportId);
	
	void saveResources(String procType, final ResourceAcceptor acceptor, String reportId);
}
