package com.obdefen.ui.Search.bean;

/**
 * 搜索建议项
 */
public class Product {
}
