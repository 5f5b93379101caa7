package com.jalvotix.ledfree;

interface PopInterface {
	String live();
}
