package com.zenvevex.api.entity;

/**
 * Base class of API entities.
 */
public class BaseEntity {
}
