package ixnevel.rezepte;

/**
 * Callback through which a host receives a selected text string.
 */
public interface FastAccessHost {

    void onTextSelected(String text);
}
