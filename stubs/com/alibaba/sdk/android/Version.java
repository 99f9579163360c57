/* Stands in for the Alibaba SDK's Version: major.minor.micro. */
package com.alibaba.sdk.android;

public class Version {
	private final int major;
	private final int minor;
	private final int micro;

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getMicro() {
		return micro;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
