package uk.co.zalridex.compose.mockups.plugin

/**
 * Anchors the library's classpath: frame and mask images are loaded through this class.
 */
class ComposeMockupsPlugin
