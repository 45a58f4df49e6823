/*
 * Pairs a success flag with a third_token string; the constructor sets both, and the setters can
 * replace either one afterwards.
 */
package com.cysato.entity;

public class GetToken {
	private boolean success;
	private String third_token;
	public GetToken(boolean success,String third_token){
		this.success=success;
		this.third_token=third_token;
	}
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getThird_token() {
		return third_token;
	}
	public void setThird_token(String third_token) {
		this.third_token = third_token;
	}
	

}
