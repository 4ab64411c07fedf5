// Stand-in for the OnlineSpinner library (not served by any registry): an activity that hosts
// OnlineSpinners, which count themselves in fieldsLoaded once filled.
package io.github.iamriajul.onlinespinner

interface ActivityWithOnlineSpinner {
    var totalFieldsCount: Int
    var fieldsLoaded: Int
}
