package com.obdefen.ui.Search.adapter;

/**
 * 搜索建议的适配器 (搜索栏的建议项 Product)
 */
public class CustomSuggestionsAdapter {
}
