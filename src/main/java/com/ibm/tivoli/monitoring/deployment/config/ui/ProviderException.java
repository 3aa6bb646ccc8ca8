package com.ibm.tivoli.monitoring.deployment.config.ui;

/**
 * The provider could not give the descriptor or the configuration.
 */
public class ProviderException extends Exception {

	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
