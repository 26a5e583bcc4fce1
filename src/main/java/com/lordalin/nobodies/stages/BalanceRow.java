package com.lordalin.nobodies.stages;

/**
 * Balance setting definition
 */
class BalanceRow {
	// stage to which the setting is related
	public String scenario = "";
	
	// type which setting is related
	public String type = "";
	
	// information about what is doing
	public String detail = "";
	
	// resulting value of the option
	public int amount = 0;
	
	/**
	 * Leaves empty strings and a zero amount.
	 */
	public BalanceRow() { }
	
	/**
	 * The scenario is kept as the class's simple name; a null class throws.
	 */
	public BalanceRow(Class<?> scenario, int pAmount, String pType, String pDetail) {
		this.scenario = scenario.getSimpleName();
		this.amount = pAmount;
		this.type = pType;
		this.detail = pDetail;
	}
}
