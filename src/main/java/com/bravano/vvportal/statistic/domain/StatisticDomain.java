package com.bravano.vvportal.statistic.domain;

// SKELETON
public class StatisticDomain {
}
