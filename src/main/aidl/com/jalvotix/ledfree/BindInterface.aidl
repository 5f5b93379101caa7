package com.jalvotix.ledfree;

interface BindInterface {
	String live();
}
