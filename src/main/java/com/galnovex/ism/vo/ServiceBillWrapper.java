/*
 * Pairs one ServiceBill with a StateBean so the two travel together as a single object.
 */
package com.galnovex.ism.vo;

public class ServiceBillWrapper {
	private ServiceBill serviceBill;
	private StateBean state;

	public ServiceBill getServiceBill() {
		return this.serviceBill;
	}

	public StateBean getState() {
		return this.state;
	}

	public void setServiceBill(ServiceBill serviceBill) {
		this.serviceBill = serviceBill;
	}

	public void setState(StateBean state) {
		this.state = state;
	}
}
