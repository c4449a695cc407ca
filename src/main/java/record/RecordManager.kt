/*
 * RecordManager is another name for PositioningManager and adds no behavior.
 */
package record

typealias RecordManager = positioning.location.PositioningManager
