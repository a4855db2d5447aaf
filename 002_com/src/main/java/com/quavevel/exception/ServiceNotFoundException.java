package com.quavevel.exception;

public class ServiceNotFoundException
    extends RecordNotFoundException
{
    private String serviceNo;
    private Integer serviceType;

    public ServiceNotFoundException(String serviceNo) {
        this(serviceNo,null);
    }

    public ServiceNotFoundException(Integer serviceType, String serviceNo) {
        this(serviceType,serviceNo,null);
    }

    /**
     * The message holds serviceNo. The two-argument typed form also adds the type, labelled
     * externalIdType.
     */
    public ServiceNotFoundException(String serviceNo, Throwable ex) {
        super("设备找不到，" + "serviceNo=" + serviceNo, ex);
        this.serviceNo = serviceNo;
    }

    public ServiceNotFoundException(Integer serviceType, String serviceNo, Throwable ex) {
        super("设备找不到，" + "serviceNo=" + serviceNo + "，" + "externalIdType=" + serviceType, ex);
        this.serviceNo = serviceNo;
        this.serviceType = serviceType;
    }

     public String getServiceNo() {
         return serviceNo;
     }

      public Integer getServiceType() {
          return serviceType;
      }

}
