/*
 * Supplies the schedulers for background work and for delivering results.
 */
package rx

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun io(): Scheduler

    fun ui(): Scheduler
}
