/*
 * Carries one configuration rule as a plain Serializable bean: an int id, category, code,
 * description and type strings, and a double value, with each field reached only through a direct
 * getter and setter.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * Suppresses the warning for the absent serialVersionUID; the runtime then derives one from the
 * class shape, so adding or renaming a field changes it.
 */
@SuppressWarnings("serial")
public class AppRule implements Serializable{
 
	private int RuleId;
	private String RuleCategory;
	private String RuleCode;
	private String RuleDescription;
	private String RuleType;
	private double RuleValue;
	public int getRuleId() {
		return RuleId;
	}
	public void setRuleId(int RuleId) {
		this.RuleId = RuleId;
	}
	public String getRuleCategory() {
		return RuleCategory;
	}
	public void setRuleCategory(String RuleCategory) {
		this.RuleCategory = RuleCategory;
	}
	public String getRuleCode() {
		return RuleCode;
	}
	public void setRuleCode(String RuleCode) {
		this.RuleCode = RuleCode;
	}
	public String getRuleDescription() {
		return RuleDescription;
	}
	public void setRuleDescription(String RuleDescription) {
		this.RuleDescription = RuleDescription;
	}
	public String getRuleType() {
		return RuleType;
	}
	public void setRuleType(String RuleType) {
		this.RuleType = RuleType;
	}
	public double getRuleValue() {
		return RuleValue;
	}
	public void setRuleValue(double RuleValue) {
		this.RuleValue = RuleValue;
	}
 
	
}
