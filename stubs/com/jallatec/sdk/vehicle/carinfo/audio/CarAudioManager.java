/* Stand-in for the car's vehicle service (com.jallatec.sdk.vehicle), a service that can't run here:
   the car's audio manager, only named as a field type by the project. */
package com.jallatec.sdk.vehicle.carinfo.audio;

public class CarAudioManager {
}
