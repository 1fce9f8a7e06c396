package app.core

class DeviceProfile
