package app.common.themis;

/**
 * Quality of experience that Themis reported for a network. A network carries one only after
 * Themis has rated it. Its callers (the two WifiNetwork classes) only hand the reference on from
 * one network to its copy and read nothing of it, so it has no members.
 */
public class ThemisQoE {
}
