/*
 * Implements each provider call by forwarding it to the matching PSL service method with the
 * connection string, then adapting the async reply to an acceptor. A successful reply is turned
 * into text with String.valueOf, so a null reply arrives as the text "null". Every call except the
 * existence check first passes that text to Utils.onErrRedirectToLogin, and every call then hands
 * it to its acceptor. Failures go straight to the acceptor's failed method.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class WorkResourceProvider implements IWorkResourceProvider {

	private PSLServiceAsync pslService;

	public WorkResourceProvider() {
		// The service proxy is fetched once for each provider and shared by all its calls.
		pslService = PSLService.Util.getInstance();
	}

	/**
	 * sourceType is final so the callback can return it to the acceptor along with the result.
	 */
	public void runSourceCode(String source, String fileName, final String sourceType, final ExtendedConsoleAcceptor acceptor, String connectionString) {
		pslService.runSource(source, fileName, sourceType, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(String.valueOf(result));
						acceptor.accept(String.valueOf(result), sourceType);
					}
				});
	}

	public void saveSourceCode(String source, final String fileName, final SourceCodeAcceptor acceptor, String connectionString) {
		// sendSourceToHost takes the file name first, the reverse of this method's parameter
		// order.
		pslService.sendSourceToHost(fileName, source, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(String.valueOf(result));
						acceptor.accept(String.valueOf(result), fileName);
					}
				});
	}

	public void compileSourceCode(String source, String fileName, final ConsoleAcceptor acceptor, String connectionString) {
		pslService.compile(source, fileName, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(String.valueOf(result));
						acceptor.accept(String.valueOf(result));
					}
				});
	}

	public void confirmSendToHost(String fileName, String objectToken, final SendToHostConfirmedAcceptor acceptor, String connectionString) {
		pslService.confirmSend(fileName, objectToken, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(String.valueOf(result));
						acceptor.accept(String.valueOf(result));
					}
				});
	}

	/**
	 * Returns true at once, before the server answers. The real answer arrives later through
	 * acceptor.check and gets no login redirect.
	 */
	public boolean checkResourceExistance(String statement, final ResourceAcceptor acceptor, String connectionString) {
		pslService.resourceAlreadyExist(statement, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						acceptor.check(String.valueOf(result));
					}
				});
		return true;
	}

	public void saveResources(String statement, final ResourceAcceptor acceptor, String connectionString) {
		pslService.saveResource(statement, connectionString,
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}

					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(String.valueOf(result));
						acceptor.accept(String.valueOf(result));
					}
				});
	}
}
