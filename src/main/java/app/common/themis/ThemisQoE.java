package app.common.themis;

/**
 * Quality of experience that Themis reported for a network. A network carries one only after
 * Themis has rated it.
 */
public class ThemisQoE {
}
